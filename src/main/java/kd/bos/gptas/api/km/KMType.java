/*
 * Names the knowledge-base kinds, each carrying a string name equal to its constant name.
 */
package kd.bos.gptas.api.km;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum KMType {
    common("common"),
    excel("excel"),
    java("java"),
    kingscript("kingscript"),
    qa("qa");

    private String name;

    KMType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Changes the name on the shared enum constant, so every later getType call matches the new
     * name instead.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Linear, case-sensitive match on name; unknown names and null fall back to common, e.g.
     * getType("QA") returns common while getType("qa") returns qa.
     */
    public static KMType getType(String name) {
        for (KMType value : values()) {
            if(value.getName().equals(name)){
                return value;
            }
        }
        return KMType.common;
    }
}
