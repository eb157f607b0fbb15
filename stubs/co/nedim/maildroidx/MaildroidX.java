// Stand-in for MaildroidX (co.nedim.maildroidx): builds a mail and sends it over SMTP with JavaMail (com.sun.mail:android-mail).
package co.nedim.maildroidx;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MaildroidX {
  /** Told on the main thread, getTimeout() milliseconds after the sending ended. */
  public interface onCompleteCallback {
    void onSuccess();

    void onFail(String errorMessage);

    long getTimeout();
  }

  public static class Builder {
    private MaildroidXType type = MaildroidXType.PLAIN;
    private String from;
    private String to;
    private String subject = "";
    private String body = "";
    private String smtp;
    private String username;
    private String password;
    private String port = "25";
    private boolean startTLS;
    private final List<String> cc = new ArrayList<>();
    private final List<String> bcc = new ArrayList<>();
    private final List<String> attachments = new ArrayList<>();
    private onCompleteCallback callback;

    public Builder type(MaildroidXType type) { this.type = type; return this; }
    public Builder from(String from) { this.from = from; return this; }
    /** One address, or several separated by commas. */
    public Builder to(String to) { this.to = to; return this; }
    public Builder subject(String subject) { this.subject = subject; return this; }
    public Builder body(String body) { this.body = body; return this; }
    public Builder smtp(String host) { smtp = host; return this; }
    public Builder smtpUsername(String username) { this.username = username; return this; }
    public Builder smtpPassword(String password) { this.password = password; return this; }
    public Builder port(String port) { this.port = port; return this; }
    public Builder isStartTLSEnabled(boolean enabled) { startTLS = enabled; return this; }
    public Builder cc(String address) { cc.add(address); return this; }
    public Builder cc(List<String> addresses) { cc.addAll(addresses); return this; }
    public Builder bcc(String address) { bcc.add(address); return this; }
    public Builder bcc(List<String> addresses) { bcc.addAll(addresses); return this; }
    /** A file path. */
    public Builder attachment(String path) { attachments.add(path); return this; }
    public Builder attachments(List<String> paths) { attachments.addAll(paths); return this; }
    public Builder onCompleteCallback(onCompleteCallback callback) { this.callback = callback; return this; }

    /** Sends on a background thread; the user name, when given, logs in to the server. */
    public void send() {
      new Thread(() -> {
        String error = null;
        try {
          Transport.send(message());
        } catch (Exception e) {
          error = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        if (callback == null) return;
        String failure = error;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
          if (failure == null) callback.onSuccess(); else callback.onFail(failure);
        }, callback.getTimeout());
      }).start();
    }

    private MimeMessage message() throws Exception {
      Properties props = new Properties();
      props.put("mail.smtp.host", smtp);
      props.put("mail.smtp.port", port);
      boolean auth = username != null && !username.isEmpty();
      props.put("mail.smtp.auth", String.valueOf(auth));
      props.put("mail.smtp.starttls.enable", String.valueOf(startTLS));
      Session session = Session.getInstance(props, auth ? new Authenticator() {
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
          return new PasswordAuthentication(username, password);
        }
      } : null);
      MimeMessage message = new MimeMessage(session);
      message.setFrom(new InternetAddress(from));
      message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
      for (String address : cc) message.addRecipients(Message.RecipientType.CC, InternetAddress.parse(address));
      for (String address : bcc) message.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(address));
      message.setSubject(subject, "UTF-8");
      String subtype = type == MaildroidXType.HTML ? "html" : "plain";
      if (attachments.isEmpty()) {
        message.setText(body, "UTF-8", subtype);
      } else {
        MimeMultipart parts = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body, "UTF-8", subtype);
        parts.addBodyPart(text);
        for (String path : attachments) {
          MimeBodyPart file = new MimeBodyPart();
          file.attachFile(new File(path));
          parts.addBodyPart(file);
        }
        message.setContent(parts);
      }
      return message;
    }
  }
}
