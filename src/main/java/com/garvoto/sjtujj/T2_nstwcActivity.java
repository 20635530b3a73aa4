package com.garvoto.sjtujj;

/** 订单详情：试听完成（状态 4） */
public class T2_nstwcActivity extends T2_nddxqActivity {
}
