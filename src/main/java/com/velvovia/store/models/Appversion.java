/*
 * An empty class with no fields or methods.
 */
package com.velvovia.store.models;

public class Appversion {
}
