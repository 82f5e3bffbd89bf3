/*
 * Holds a custom permission name as a string constant.
 */
package com.melvavio.htreader;

 public final class Manifest
{
    
    public static final class permission
    {
        /**
         * Compile-time constant, so referencing classes inline this exact string.
         */
        public final static String JPUSH_MESSAGE = "com.melvavio.htreader.permission.JPUSH_MESSAGE";
    }
}
