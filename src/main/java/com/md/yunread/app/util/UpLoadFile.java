/*
 * Declares the public class UpLoadFile, which has no members.
 */
package com.md.yunread.app.util;

public class UpLoadFile {
}
