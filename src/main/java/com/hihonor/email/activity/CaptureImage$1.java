/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.hihonor.email.activity;

class CaptureImage$1 {
}
