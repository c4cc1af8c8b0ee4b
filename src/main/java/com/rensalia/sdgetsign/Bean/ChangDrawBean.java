package com.rensalia.sdgetsign.Bean;

/**
 * EventBus event: the stored records changed, MainActivity reloads its grid.
 */
public class ChangDrawBean {
}
