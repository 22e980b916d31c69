/*
 * Multipart request body whose only addition to MultipartEntity is a ProgressListner. Each
 * constructor mirrors a parent constructor and stores the listener. writeTo passes the parent a
 * CountingOutputStream that wraps the real stream and holds that listener.
 */
package cn.callaren.jmt.single;

import cn.callaren.jmt.single.listener.ProgressListner;
import cn.callaren.jmt.single.stream.CountingOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * POST上传文件带进度的实体
 */
public class ProcessEntity extends MultipartEntity {

	/**
	 * 进度监听
	 */
	private ProgressListner listener;

	/**
	 * 构造实例
	 */
	public ProcessEntity(ProgressListner listener) {
		super();
		this.listener = listener;
	}

	/**
	 * 构造实例
	 */
	public ProcessEntity(final HttpMultipartMode mode,
						 ProgressListner listener) {
		super(mode);
		this.listener = listener;
	}

	/**
	 * 构造实例
	 */
	public ProcessEntity(HttpMultipartMode mode, final String boundary,
						 final Charset charset, ProgressListner listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, listener));
	}

}
