package kd.bos.gptas.api.km;

import java.io.IOException;
import java.io.InputStream;

import kd.sdk.annotation.SdkPublic;

/**
 * 自定义系统知识库文档解析能力
 *
 */
@SdkPublic
public interface DocParser {

    /**
     *  获取适用的文件类型
     * @return 文件类型
     */
    default String getFileType(){
        // An empty string declares no file type. The defaults here let an implementation override
        // only what it needs.
        return "";
    }

    /**
     * 提示信息
     * @return 提示信息
     */
    default String getWarnMsg(){
        return "";
    }

    /**
     * setSplitType and setEnableOCR ignore their input unless overridden. A parser that depends on
     * these settings must store them itself.
     */
    default void setSplitType(String splitType) {

    }
    /**
     * @return 是否异步执行，默认同步执行
     */
    default boolean isAsync() {
        return false;
    }
    default void setEnableOCR(boolean enableOCR) {
    }

    /**
     * 解析文档
     * @param in 输入流
     * @return 解析后的文本内容
     * @throws IOException
     */
    String parse(InputStream in,String fileType, ParseListener listener) throws IOException;

}
