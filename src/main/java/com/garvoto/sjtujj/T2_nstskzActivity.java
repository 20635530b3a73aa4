package com.garvoto.sjtujj;

/** 订单详情：试听上课中（状态 3） */
public class T2_nstskzActivity extends T2_nddxqActivity {
}
