package com.sdk.common;

public class WebViewActivity {
}
