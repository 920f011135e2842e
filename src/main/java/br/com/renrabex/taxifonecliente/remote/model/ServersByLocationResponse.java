/*
 * Maps the reply that names dispatch servers for a location; ServersByLocationService accepts it
 * only when status is "1" and servers and ports are both non-empty comma-separated lists paired by
 * position.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Resposta com os servidores e portas indicados para a localização do cliente.
 */
@Root(strict = false)
public class ServersByLocationResponse {

    @Element(name = "status", required = false)
    private String status;

    @Element(name = "servers", required = false)
    private String servers;

    @Element(name = "ports", required = false)
    private String ports;

    public String getStatus() {
        return status;
    }

    public String getServers() {
        return servers;
    }

    public String getPorts() {
        return ports;
    }
}
