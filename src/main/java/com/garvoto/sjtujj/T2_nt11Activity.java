package com.garvoto.sjtujj;

/** 订单详情：状态 11 */
public class T2_nt11Activity extends T2_nddxqActivity {
}
