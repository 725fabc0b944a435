// Stand-in for the Baidu trace SDK: a trace service for one entity (vehicle), named by entityName.
package com.baidu.trace;

public class Trace {

    private final String entityName;

    public Trace(long serviceId, String entityName, boolean isNeedObjectStorage) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
