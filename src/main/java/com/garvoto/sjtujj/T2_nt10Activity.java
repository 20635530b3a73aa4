package com.garvoto.sjtujj;

/** 订单详情：状态 9 */
public class T2_nt10Activity extends T2_nddxqActivity {
}
