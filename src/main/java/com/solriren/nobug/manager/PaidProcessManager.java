/*
 * Declares a class with no fields or methods.
 */
package com.solriren.nobug.manager;

public class PaidProcessManager {
}
