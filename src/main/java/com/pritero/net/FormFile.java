/*
 * Holds the four values HttpUrl.FormPostFile needs to write the file part of a multipart body.
 * These are the file to stream, the form field name, the filename sent in the part header and its
 * Content-Type. All are set once in the constructor and only read afterwards.
 */
package com.pritero.net;

import java.io.File;

/**
 * 上传的文件: multipart 表单中的一个文件域
 */
public class FormFile {
	/* 文件名称 */
	private String filname;
	/* 要上传的文件 */
	private File file;
	/* 表单字段名称 */
	private String parameterName;
	/* 内容类型 */
	private String contentType;

	public FormFile(String filname, File file, String parameterName, String contentType) {
		this.filname = filname;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFilname() {
		return filname;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
