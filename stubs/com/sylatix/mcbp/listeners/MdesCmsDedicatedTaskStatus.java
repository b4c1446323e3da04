/* Stand-in for the payment SDK (not served by any registry): the status of a CMS task (this stand-in runs no CMS tasks, so it has no values). */
package com.sylatix.mcbp.listeners;

public enum MdesCmsDedicatedTaskStatus {
}
