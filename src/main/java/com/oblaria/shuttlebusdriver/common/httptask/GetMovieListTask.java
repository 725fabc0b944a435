/*
 * Loads data.movieList without sending any parameter, turning each object into a Movie added to
 * the task's list. It returns false when data or movieList is absent, and true otherwise.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.Movie;

import java.util.Iterator;
import java.util.LinkedList;

public class GetMovieListTask extends TBCTask {
    private LinkedList<Movie> movies =new LinkedList<>();
    public GetMovieListTask() {
        this.uri = "/app/driver/getMovieList";
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;


        JSONObject body = jbody.getJSONObject("data");
        if(body == null){
            return false;
        }

        JSONArray list = body.getJSONArray("movieList");
        if(list == null){
            return false;
        }
        // The list is never cleared, so each successful parse appends to the entries left by
        // earlier ones.
        Iterator<Object> iterator = list.iterator();
        while (iterator.hasNext()) {
            JSONObject jo = (JSONObject) iterator.next();
            Movie movie = jo.toJavaObject(Movie.class);
            movies.add(movie);
        }
        return true;
    }

    public LinkedList<Movie> getMovies() {
        return movies;
    }
}
