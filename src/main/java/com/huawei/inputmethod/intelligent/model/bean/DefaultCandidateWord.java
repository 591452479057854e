/*
 * Configuration of default candidate lists, one section for each input context: simplified and
 * traditional Chinese, English, password, URI and email. Every section carries a list read from a
 * JSON key named "default". The URI and email sections extend that with extra lists. There are
 * only plain getters and setters, so a section or list absent from the JSON stays null when Gson
 * fills the object, and callers must check for it. Setters store the given references as they are.
 */
package com.huawei.inputmethod.intelligent.model.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@KeepNotProguard
public class DefaultCandidateWord {
    /**
     * The two Chinese sections, English and password share the base type and hold only the default
     * list.
     */
    private BaseDefaultCandidateWord simplifiedChinese;

    private BaseDefaultCandidateWord traditionalChinese;

    private BaseDefaultCandidateWord english;

    private BaseDefaultCandidateWord password;

    /**
     * Declared as the subclass type, which is the type Gson reads into, so the URI-specific lists
     * are filled as well as the default one.
     */
    private UriDefaultCandidateWord uri;

    private EmailDefaultCandidateWord email;

    public BaseDefaultCandidateWord getSimplifiedChinese() {
        return simplifiedChinese;
    }

    public BaseDefaultCandidateWord getTraditionalChinese() {
        return traditionalChinese;
    }

    public BaseDefaultCandidateWord getEnglish() {
        return english;
    }

    public BaseDefaultCandidateWord getPassword() {
        return password;
    }

    public UriDefaultCandidateWord getUri() {
        return uri;
    }

    public EmailDefaultCandidateWord getEmail() {
        return email;
    }

    public void setSimplifiedChinese(BaseDefaultCandidateWord simplifiedChinese) {
        this.simplifiedChinese = simplifiedChinese;
    }

    public void setTraditionalChinese(BaseDefaultCandidateWord traditionalChinese) {
        this.traditionalChinese = traditionalChinese;
    }

    public void setEnglish(BaseDefaultCandidateWord english) {
        this.english = english;
    }

    public void setPassword(BaseDefaultCandidateWord password) {
        this.password = password;
    }

    public void setUri(UriDefaultCandidateWord uri) {
        this.uri = uri;
    }

    public void setEmail(EmailDefaultCandidateWord email) {
        this.email = email;
    }

    /**
     * Base section shared by all six fields; its only data is the default word list.
     */
    @KeepNotProguard
    public static class BaseDefaultCandidateWord {
        /**
         * "default" is a Java keyword, so the field carries another name and this annotation maps
         * it to that JSON key.
         */
        @SerializedName("default")
        private List<String> defaultWords;

        public List<String> getDefaultWords() {
            return defaultWords;
        }

        public void setDefaultWords(List<String> defaultWords) {
            this.defaultWords = defaultWords;
        }
    }

    /**
     * Adds protocols, domains, hosts and separate http and https scheme-specific part lists
     * alongside the inherited default list.
     */
    @KeepNotProguard
    public static class UriDefaultCandidateWord extends BaseDefaultCandidateWord {
        private List<String> protocols;

        private List<String> domains;

        private List<String> hosts;

        private List<String> httpSchemeSpecificParts;

        private List<String> httpsSchemeSpecificParts;

        public List<String> getProtocols() {
            return protocols;
        }

        public List<String> getDomains() {
            return domains;
        }

        public List<String> getHosts() {
            return hosts;
        }

        public List<String> getHttpSchemeSpecificParts() {
            return httpSchemeSpecificParts;
        }

        public List<String> getHttpsSchemeSpecificParts() {
            return httpsSchemeSpecificParts;
        }

        public void setProtocols(List<String> protocols) {
            this.protocols = protocols;
        }

        public void setDomains(List<String> domains) {
            this.domains = domains;
        }

        public void setHosts(List<String> hosts) {
            this.hosts = hosts;
        }

        public void setHttpSchemeSpecificParts(List<String> httpSchemeSpecificParts) {
            this.httpSchemeSpecificParts = httpSchemeSpecificParts;
        }

        public void setHttpsSchemeSpecificParts(List<String> httpsSchemeSpecificParts) {
            this.httpsSchemeSpecificParts = httpsSchemeSpecificParts;
        }
    }

    /**
     * Adds shortSuffixes and suffixes alongside the inherited default list.
     */
    @KeepNotProguard
    public static class EmailDefaultCandidateWord extends BaseDefaultCandidateWord {
        private List<String> shortSuffixes;

        private List<String> suffixes;

        public List<String> getShortSuffixes() {
            return shortSuffixes;
        }

        public List<String> getSuffixes() {
            return suffixes;
        }

        public void setShortSuffixes(List<String> shortSuffixes) {
            this.shortSuffixes = shortSuffixes;
        }

        public void setSuffixes(List<String> suffixes) {
            this.suffixes = suffixes;
        }
    }
}
