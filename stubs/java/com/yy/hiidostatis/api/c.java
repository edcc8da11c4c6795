// Stand-in for the Hiido statistics SDK's start-up options, com.yy.hiidostatis.api.c (served
// nowhere), under its obfuscated name.
package com.yy.hiidostatis.api;

public class c {
    String value;

    public void b(String value) {
        this.value = value;
    }
}
