// Stand-in for MaildroidX's MaildroidXType: whether the body is plain text or HTML.
package co.nedim.maildroidx;

public enum MaildroidXType {
  PLAIN, HTML
}
