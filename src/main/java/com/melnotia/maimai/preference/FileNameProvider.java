/*
 * Interface whose single method returns a file name for its implementer.
 */
package com.melnotia.maimai.preference;

/**
 * 文件名提供者
 */
public interface FileNameProvider {
    String fileName();
}
