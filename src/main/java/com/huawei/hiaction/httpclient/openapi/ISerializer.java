package com.huawei.hiaction.httpclient.openapi;

/**
 * A Serializer interface to deserialize or serialize data
 *
 */
public interface ISerializer
{
    /**
     * Get the {@code ContentType} of the {@code Serializer} with provided charset.
     *
     * @param charset The charset
     * @return ContentType in String format
     */
    String getContentType(String charset);

    /**
     * Perform deserialization of a {@code Entity} using this Serializer.
     *
     * @param response entity bytes to be transformed
     * @param charset charset of the data
     * @param clz The class of transform
     * @return Object which after transformed
     * @param <T> type of the transformed object.
     */
    <T> T deserialize(byte[] response, String charset, Class<T> clz);

    /**
     * Perform serialization of a {@code Object} using this Serializer.
     *
     * @param request Object to be transformed
     * @param charset charset of the data
     * @return Object in byte array which after transformed
     */
    byte[] serialize(Object request, String charset);
}
