/*
 * Groups three plain enums naming token storage places, device kinds and mobile operating systems.
 */
package com.ralvavio.hce.vo;

public class HCEEnums {

    public enum TokenStorageType {
        DEVICE_MEMORY, DEVICE_MEMORY_PROTECTED_TPM, TEE, SE, SERVER
    }

    public enum DeviceType {
        PHONE, TABLET, WATCH
    }

    public enum MobileOs {
        ANDROID, WINDOWS, TIZEN
    }
}
