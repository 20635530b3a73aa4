package com.garvoto.sjtujj;

/** 订单详情：开始上课（状态 5） */
public class T2_nksskActivity extends T2_nddxqActivity {
}
