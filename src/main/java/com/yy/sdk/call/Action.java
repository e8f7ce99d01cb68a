/*
 * Defines a single callback whose execute() runs one operation without arguments.
 */
package com.yy.sdk.call;

interface Action {
   void execute();
}
