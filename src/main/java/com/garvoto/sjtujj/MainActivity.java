package com.garvoto.sjtujj;

/**
 * The main screen under its other name; NmainActivity holds it.
 */
public class MainActivity extends NmainActivity {
}
