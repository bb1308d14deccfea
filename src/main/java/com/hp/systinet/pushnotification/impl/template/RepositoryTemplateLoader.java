/*
 * Stores each template bundle as one zip document in a repository collection named
 * templateBundles, reached through an admin session. Reads look up the document named after the ID
 * and unzip it, sorting entries into the bundle's template or attachments by their resolved
 * content type. Saving zips the template first and then the attachments, and either updates the
 * existing document or adds a new one, creating the collection when needed. Read and purge
 * failures are logged and give null or nothing, while save failures propagate to the caller.
 */
package com.hp.systinet.pushnotification.impl.template;

import com.hp.systinet.pushnotification.api.template.AbstractTemplateLoader;
import com.hp.systinet.pushnotification.api.template.ContentTypeResolver;
import com.hp.systinet.pushnotification.api.template.TemplateResource;
import com.systinet.platform.Collection;
import com.systinet.platform.DocumentData;
import com.systinet.platform.DocumentResource;
import com.systinet.platform.Meta;
import com.systinet.platform.Repository;
import com.systinet.platform.RepositoryException;
import com.systinet.platform.Session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.activation.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This template loader uses system's repository for storing and retrieving of template resources.
 */
public class RepositoryTemplateLoader extends AbstractTemplateLoader {

   private final Log log = LogFactory.getLog(getClass());

   /**
    * Name of collection holding template resources
    */
   private static final String TEMPLATE_BUNDLES_COLLECTION_NAME = "templateBundles";

   /**
    * Content type to be used with FTL files.
    */
   private static final String TEMPLATE_CONTENT_TYPE = "text/ftl";

   /**
    * Content type to be used for zip files.
    */
   private static final String ZIP_CONTENT_TYPE = "application/zip";

   @Autowired
   private ContentTypeResolver contentTypeResolver;

   public TemplateResource getTemplate(String templateId) {
      // Template IDs and bundle IDs are the same here, so both lookups share one path.
      return getTemplateBundle(templateId);
   }

   public TemplateResource getTemplateBundle(String id) {
      TemplateResource result = null;

      if (log.isDebugEnabled()) {
         log.debug("Resolving ID [" + id + "]");
      }

      try {
         Collection templateColection = getTemplateCollection();
         // A missing collection or document gives null, as do the repository and I/O errors logged
         // below.
         if (templateColection != null) {
            String documentName = buildDocumentName(id);

            if (templateColection.containsDocument(documentName)) {
               // retrieve document and build TemplateResource from it
               DocumentResource documentResource = templateColection.getDocument(documentName);
               result = buildTemplateResource(id, documentResource.getData());
            }
         }
      } catch (RepositoryException ex) {
         log.error("Repository exception during creation of template resource!", ex);
      } catch (IOException ex) {
         log.error("IOException during creation of template resource!", ex);
      }

      return result;
   }

   private Session getAdminSession() throws RepositoryException {
      final Session result;

      try {
         Repository.open();
         // Every call opens the repository and asks for the admin session. Any failure becomes an
         // unchecked IllegalStateException, which the RepositoryException handlers in the callers
         // do not catch.
         result = com.systinet.platform.security.SecurityManager.getAdminSession();
      } catch (Exception ex) {
         throw new IllegalStateException(ex);
      }

      if (result == null) {
         throw new IllegalStateException("Unable to obtain admin session!");
      }

      return result;
   }

   /*
    * ---------------- Helper methods --------------------
    */

   private TemplateResource buildTemplateResource(final String templateId, final InputStream inputStream) throws IOException {
      final TemplateResource result = new TemplateResource(templateId);
      final ZipInputStream zipInputStream = new ZipInputStream(inputStream);

      try {
         ZipEntry zipEntry;
         // Each entry is passed as the same zip stream, positioned at that entry's data.
         // getNextEntry then skips whatever was left unread, so the bundle must read an entry
         // during setTemplate or addAttachment.
         while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            String fileName = zipEntry.getName();
            String contentType = contentTypeResolver.getContentType(fileName);

            // ok, now we have all we need to set up template resources
            if (TEMPLATE_CONTENT_TYPE.equals(contentType)) {
               result.setTemplate(fileName, contentType, zipInputStream);
            } else {
               result.addAttachment(fileName, contentType, zipInputStream);
            }
         }
      } catch (IOException ex) {
         // The error is only logged at debug level here and rethrown; getTemplateBundle logs it as
         // an error and returns null.
         log.debug("Unable to unzip template resource", ex);
         throw ex;
      } finally {
         // Closing the zip stream also closes the document's input stream.
         zipInputStream.close();
      }

      return result;
   }

   private DocumentData buildDocumentData(final TemplateResource templateResource) throws IOException {
      try {
         final ByteArrayOutputStream buffer = new ByteArrayOutputStream(4096);
         final ZipOutputStream zipOutputStream = new ZipOutputStream(buffer);

         // output template
         final DataSource template = templateResource.getTemplate();
         // The template is always written as the first entry, followed by the attachments in the
         // order getAllAttachments returns them.
         zipOutputStream.putNextEntry(new ZipEntry(template.getName()));
         copyData(zipOutputStream, template.getInputStream());
         zipOutputStream.closeEntry();

         // output attachments
         for (DataSource attachment : templateResource.getAllAttachments()) {
            zipOutputStream.putNextEntry(new ZipEntry(attachment.getName()));
            copyData(zipOutputStream, attachment.getInputStream());
            zipOutputStream.closeEntry();
         }

         // Closing finishes the last entry and writes the zip directory, so the buffer holds a
         // complete archive only after this call.
         zipOutputStream.close();

         // convert to document data
         final DocumentData result = new DocumentData(new ByteArrayInputStream(buffer.toByteArray()), true);

         return result;
      } catch (IOException ex) {
         log.debug("Unable to create zip from template resource", ex);
         throw ex;
      }
   }

   private void copyData(final OutputStream outputStream, final InputStream inputStream) throws IOException {
      final byte[] buffer = new byte[4096];
      int len;
      // Copies in 4096-byte chunks until read returns -1 at end of stream; the input stream is
      // left open.
      while ((len = inputStream.read(buffer)) > 0) {
         outputStream.write(buffer, 0, len);
      }
   }

   public void saveOrUpdateTemplateBundle(final TemplateResource templateResource) throws RepositoryException, IOException {
      if (log.isDebugEnabled()) {
         log.debug("Saving template bundle with ID [" + templateResource.getTemplateId() + "]");
      }

      // Unlike reads and purges, saving creates the templateBundles collection if it does not
      // exist yet.
      Collection templateColection = createTemplateCollection();
      String documentName = buildDocumentName(templateResource.getTemplateId());

      DocumentResource documentResource = null;
      if (templateColection.containsDocument(documentName)) {
         documentResource = templateColection.getDocument(documentName);
      }

      final Meta meta = new Meta();
      meta.setContentType(ZIP_CONTENT_TYPE);
      final DocumentData documentData = buildDocumentData(templateResource);

      // An existing document is updated in place with the new zip and metadata; otherwise a new
      // document is added under the derived name.
      if (documentResource == null) {
         templateColection.addDocument(documentName, meta, documentData);
      } else {
         documentResource.update(meta, documentData);
      }
   }

   public void purgeTemplateBundle(final String templateId) {
      if (log.isDebugEnabled()) {
         log.debug("Purging template bundle with ID [" + templateId + "]");
      }

      try {
         String documentName = buildDocumentName(templateId);

         Collection templateColection = getTemplateCollection();
         // Purging an ID with no stored bundle, or before the collection exists, does nothing.
         if (templateColection != null && templateColection.containsDocument(documentName)) {
            templateColection.purgeDocument(documentName);
         }
      } catch (RepositoryException ex) {
         log.error("Repository exception during purgnig of template resource!", ex);
      }
   }

   private Collection createTemplateCollection() throws RepositoryException {
      Collection rootCollection = getAdminSession().getRootCollection();
      // The collection is checked, added if absent, then fetched, so the returned collection
      // exists whether or not it was there before.
      if (!rootCollection.containsCollection(TEMPLATE_BUNDLES_COLLECTION_NAME)) {
         rootCollection.addCollection(TEMPLATE_BUNDLES_COLLECTION_NAME);
      }
      return rootCollection.getCollection(TEMPLATE_BUNDLES_COLLECTION_NAME);
   }

   private Collection getTemplateCollection() throws RepositoryException {
      Collection result = null;

      Collection rootCollection = getAdminSession().getRootCollection();
      if (rootCollection.containsCollection(TEMPLATE_BUNDLES_COLLECTION_NAME)) {
         result = rootCollection.getCollection(TEMPLATE_BUNDLES_COLLECTION_NAME);
      }

      return result;
   }

   private String buildDocumentName(final String id) {
      String result;

      // Strips one leading slash and turns every remaining slash into a dot, so "/mail/welcome"
      // and "mail/welcome" both become "mail.welcome". The ID "mail.welcome" itself gives the same
      // name, so these IDs share one document.
      if (id.startsWith("/")) {
         result = id.substring(1).replaceAll("/", ".");
      } else {
         result = id.replaceAll("/", ".");
      }

      return result;
   }
}
