/*
 * Adds no fields; a registration answer carries only HttpResp's inherited ones.
 */
package com.melvavio.htreader.bean;

import com.melvavio.htreader.HttpResp;

public class RegisterInfo extends HttpResp {
}
