/*
 * Stand-in for the iFlytek speech SDK (UploadDialog), written for this project from its callers;
 * not the real library. Callers only declare a field of this type and never make one.
 */
package com.iflytek.ui;

public class UploadDialog {
}
