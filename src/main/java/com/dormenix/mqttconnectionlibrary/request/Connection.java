/*
 * Declares an empty class with no fields or methods.
 */
package com.dormenix.mqttconnectionlibrary.request;

public class Connection {
}
