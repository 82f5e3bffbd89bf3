/*
 * Empty class: it declares no fields or methods and extends nothing.
 */
package com.melvavio.htreader;

public class JCustomService {
}
