package com.melnotia.maimai.preference;

/**
 * 对值进行持久化（具体存放介质看具体的实现）
 */
public interface ClassSaver {
    <T> void saveClass(T value);
}
