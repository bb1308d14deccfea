// Stand-in for the host platform's notification targets.
package com.hp.systinet.notification;

public enum TargetType {
    EMAIL
}
