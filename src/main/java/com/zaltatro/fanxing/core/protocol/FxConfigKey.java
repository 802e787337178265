package com.zaltatro.fanxing.core.protocol;

/**
 * A key of the config centre, such as "api.mfanxing.get_user_info". Two keys with the same name are
 * equal, so a key built from a name read out of a config file finds the value of the constant in
 * FxConfigKeys.
 */
public class FxConfigKey {
    public final String name;

    public FxConfigKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FxConfigKey)) {
            return false;
        }
        FxConfigKey other = (FxConfigKey) o;
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
