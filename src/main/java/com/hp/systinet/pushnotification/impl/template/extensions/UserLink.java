/*
 * Renders a user login as a mailto link, for use as a FreeMarker directive. getWriter decodes
 * group owner names with normalizeLoginName, looks the account up through the AccountApi bean, and
 * writes createMailLink output when an account is found. Otherwise it writes the escaped login
 * name.
 */
package com.hp.systinet.pushnotification.impl.template.extensions;

import com.hp.systinet.pushnotification.impl.l10n.L10nPushNotification;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.security.acl.OwnerNameCodec;
import com.hp.systinet.security.usergroup.AccountApi;
import com.hp.systinet.spring.BeanFactoryHelper;
import com.hp.systinet.um.account.LocalizedAccountException;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateTransformModel;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.systinet.uddi.account.struct.UserAccount;

/**
 * Generates a HTML link to a given user in user-management. Invoked as :
 *   <pre>&#60;@userlink loginName="abcd" /></pre>
 *   where loginName is a user login.
 */
public class UserLink implements TemplateTransformModel {

    private static final String LOGIN_NAME_PARAM = "loginName";

    public UserLink() {
    }

    /**
     * A missing loginName throws. A non-scalar value also throws, with a message that names
     * ArtifactBase as the expected type.
     */
    public Writer getWriter(Writer out, Map args) throws TemplateModelException, IOException {
        Object loginNameModel = args.get(LOGIN_NAME_PARAM);
        if (loginNameModel == null) {
            throw new TemplateModelException(new L10nPushNotification("template_directive.missing_mandatory_parameters", LOGIN_NAME_PARAM).toString());
        }
        if (loginNameModel instanceof SimpleScalar) {
            String loginName = ((SimpleScalar) loginNameModel).getAsString();
            // Decoding runs before the account lookup, so the lookup and any fallback text both
            // use the decoded name.
            loginName = normalizeLoginName(loginName);

            UserAccount userAccount = null;
            try {
                // The AccountApi bean is fetched from the Spring factory on every invocation, not
                // held in a field.
                AccountApi accountApi = (AccountApi) BeanFactoryHelper.getBean(AccountApi.class);
                userAccount = accountApi.getUserAccount(loginName);
            } catch (LocalizedAccountException e) {
                // ignore may be some group
            }
            // userAccount stays null when the lookup threw, so that login is written as plain
            // escaped text.
            if (userAccount != null) {
                out.append(createMailLink(userAccount));
            } else {
                out.append(StringEscapeUtils.escapeHtml(loginName));
            }
        } else {
            throw new TemplateModelException(new L10nPushNotification("template_directive.wrong_parameter_type", ArtifactBase.class, loginNameModel.getClass()).toString());
        }
        return null;
    }

    /**
     * Writes a mailto anchor only when an email exists. Without one it writes just the full name.
     * The address and the name are both HTML-escaped.
     */
    private String createMailLink(UserAccount userAccount) {
        StringBuilder out = new StringBuilder();
        if (userAccount.getEmail() != null) {
            out.append("<a href=\"mailto:");
            out.append(StringEscapeUtils.escapeHtml(userAccount.getEmail()));
            out.append("\">");
            out.append(StringEscapeUtils.escapeHtml(userAccount.getFullName()));
            out.append("</a>");
        } else {
            out.append(StringEscapeUtils.escapeHtml(userAccount.getFullName()));
        }
        return out.toString();
    }

    /**
     * Names that OwnerNameCodec recognizes as group owner names are decoded. All other names are
     * returned unchanged.
     */
    private String normalizeLoginName(String loginName) {
        String result = loginName;
        if (OwnerNameCodec.isGroupOwnerName(loginName)) {
            result = OwnerNameCodec.decodeOwnerName(loginName);
        }
        return result;
    }
}
