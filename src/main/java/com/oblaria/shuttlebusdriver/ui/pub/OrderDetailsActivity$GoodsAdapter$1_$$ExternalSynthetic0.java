package com.oblaria.shuttlebusdriver.ui.pub;

//D8$$SyntheticClass
public class OrderDetailsActivity$GoodsAdapter$1_$$ExternalSynthetic0 {}
