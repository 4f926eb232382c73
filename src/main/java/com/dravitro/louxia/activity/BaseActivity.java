package com.dravitro.louxia.activity;

/** The same base under the simple name the screens of this package use. */
public class BaseActivity extends com.dravitro.louxia.BaseActivity {
}
