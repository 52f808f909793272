package fr.zenberel.stubs;

import fr.zenberel.modules.common.config.ClientConfig;

import java.io.IOException;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in content server on a free port around each test and points ClientConfig's
 * rootUrl at it.
 */
public class ContentServerRule extends ExternalResource {

    private ContentServer server;

    @Override
    protected void before() throws IOException {
        server = new ContentServer(0).start();
        System.setProperty(ClientConfig.ROOT_URL_PROPERTY, server.getRootUrl());
        ClientConfig.reset();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(ClientConfig.ROOT_URL_PROPERTY);
        ClientConfig.reset();
    }

    public ContentServer server() {
        return server;
    }
}
