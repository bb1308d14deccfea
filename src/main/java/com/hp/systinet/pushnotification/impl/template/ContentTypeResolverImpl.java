/*
 * Maps a file name to a MIME type by its ending alone, and returns null when no listed ending
 * matches. The test is a plain suffix check with no dot and is case-sensitive, so "logo.GIF" gives
 * null and "nogif" gives image/gif; a null name throws NullPointerException.
 */
package com.hp.systinet.pushnotification.impl.template;

import com.hp.systinet.pushnotification.api.template.ContentTypeResolver;

public class ContentTypeResolverImpl implements ContentTypeResolver {

   public String getContentType(final String fileName) {
      String result = null;

      if (fileName.endsWith("gif")) {
         result = "image/gif";
      } else if (fileName.endsWith("jpg")) {
         result = "image/jpg";
      } else if (fileName.endsWith("jpeg")) {
         result = "image/jpeg";
      } else if (fileName.endsWith("txt")) {
         result = "text/plain";
      } else if (fileName.endsWith("ftl")) {
         result = "text/ftl";
      } else if (fileName.endsWith("html")) {
         result = "text/html";
      } else if (fileName.endsWith("htm")) {
         result = "text/htm";
      } else if (fileName.endsWith("pdf")) {
         result = "application/pdf";
      } else if (fileName.endsWith("png")) {
         result = "image/png";
      }

      return result;
   }
}
