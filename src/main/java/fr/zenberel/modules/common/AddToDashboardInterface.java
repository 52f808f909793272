package fr.zenberel.modules.common;

/**
 * What a screen hands on when it lets its content be pinned to the home dashboard.
 */
public interface AddToDashboardInterface {
}
