package com.garvoto.sjtujj;

/** 订单详情：开始试听（状态 2） */
public class T2_nksstActivity extends T2_nddxqActivity {
}
