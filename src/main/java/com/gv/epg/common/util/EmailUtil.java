/*
 * Sends one HTML mail per call. The dto's bizline selects the SMTP host, account, password and
 * sender name, and the dto's userEmail, title and content fill the message. Every other mail
 * setting, such as the port, comes from JVM system properties copied into the session. Any failure
 * is printed to standard error and swallowed.
 */
package com.gv.epg.common.util;

import com.gv.core.datastructure.Dto;
import com.gv.epg.common.constants.ApiConstants;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 邮件发送: 使用业务线的SMTP配置, 其余邮件参数(如mail.smtp.port)取系统属性
 */
public class EmailUtil {

	/**
	 * Sends the HTML mail title/content of the dto to userEmail through the SMTP settings of its
	 * bizline. A failure is printed, not thrown.
	 */
	public void sendEmailNoticePub(Dto dto) {
		String bizline = dto.getAsString("bizline");
		final String user = ApiConstants.getBizConfig(bizline, ApiConstants.EMAIL_USER_NAME);
		final String password = ApiConstants.getBizConfig(bizline, ApiConstants.EMAIL_USER_PWD);
		Properties props = new Properties();
		// This copy happens first, so the host and auth values set below replace any system value
		// with the same key.
		props.putAll(System.getProperties());
		props.put("mail.smtp.host", ApiConstants.getBizConfig(bizline, ApiConstants.EMAIL_HOST));
		props.put("mail.smtp.auth", "true");
		// getInstance builds a new session on each call, so each mail gets the credentials of its
		// own bizline.
		Session session = Session.getInstance(props, new Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});
		try {
			MimeMessage message = new MimeMessage(session);
			// The sender address is the bizline's SMTP user name.
			message.setFrom(new InternetAddress(user, ApiConstants.getBizConfig(bizline, ApiConstants.EMAIL_FROM_NAME), "UTF-8"));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(dto.getAsString("userEmail")));
			message.setSubject(dto.getAsString("title"), "UTF-8");
			message.setContent(dto.getAsString("content"), "text/html;charset=UTF-8");
			message.setSentDate(new Date());
			Transport.send(message);
		} catch (Exception e) {
			System.err.println("邮件发送失败: " + dto.getAsString("userEmail"));
			e.printStackTrace();
		}
	}
}
