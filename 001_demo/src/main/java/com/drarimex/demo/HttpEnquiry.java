/*
 * Declares an empty class, HttpEnquiry, with no fields or methods.
 */
package com.drarimex.demo;

public class HttpEnquiry {
}
