package com.garvoto.sjtujj;

/** 订单详情：上课中（状态 6） */
public class T2_nskzActivity extends T2_nddxqActivity {
}
