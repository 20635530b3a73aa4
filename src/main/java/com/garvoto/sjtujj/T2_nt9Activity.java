package com.garvoto.sjtujj;

/** 订单详情：状态 8 */
public class T2_nt9Activity extends T2_nddxqActivity {
}
