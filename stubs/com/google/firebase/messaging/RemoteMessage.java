// Stand-in for Firebase Cloud Messaging (a host service): a push message holding its data map and
// its notification's title and body.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
  private final String messageId;
  private final Map<String, String> data;
  private final Notification notification;

  public RemoteMessage(String messageId, Map<String, String> data, String title, String body) {
    this.messageId = messageId;
    this.data = data;
    this.notification = title == null && body == null ? null : new Notification(title, body);
  }

  public String getMessageId() {
    return messageId;
  }

  public Map<String, String> getData() {
    return data;
  }

  public Notification getNotification() {
    return notification;
  }

  public static class Notification {
    private final String title;
    private final String body;

    Notification(String title, String body) {
      this.title = title;
      this.body = body;
    }

    public String getTitle() {
      return title;
    }

    public String getBody() {
      return body;
    }
  }
}
