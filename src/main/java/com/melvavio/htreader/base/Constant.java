/*
 * Shared constants: an event code and the key name used for a user id.
 */
package com.melvavio.htreader.base;

public class Constant {
    //-------------------事件定义----------------
     public static final  int Event_Score=0x21;

  //--------------------UID---------------------
    public static  final  String UID="uid";

}
