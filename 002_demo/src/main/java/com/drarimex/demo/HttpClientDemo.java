/*
 * Declares an empty public class with no fields or methods.
 */
package com.drarimex.demo;

public class HttpClientDemo {
}
