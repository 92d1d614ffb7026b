/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.hihonor.mail.ui;

class DownLoadWidget$1 {
}
