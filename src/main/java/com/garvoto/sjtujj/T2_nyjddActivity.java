package com.garvoto.sjtujj;

/** 订单详情：预约订单（状态 1） */
public class T2_nyjddActivity extends T2_nddxqActivity {
}
