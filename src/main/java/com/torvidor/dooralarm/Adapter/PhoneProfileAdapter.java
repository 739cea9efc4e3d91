/*
 * Declares an empty class, with no fields or methods, in the adapter package.
 */
package com.torvidor.dooralarm.Adapter;

public class PhoneProfileAdapter {
}
