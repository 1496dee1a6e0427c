/*
 * Mutable holder of the listener's host name, port and enabled flag, with a copy constructor and
 * value equality over all three fields.
 */
package com.talbetec.logmx.gotosource.business;

public class PluginConfig
{
    private String hostName = null;
    private int port = -1;
    private boolean enabled = true;

    public PluginConfig(final String config_hostName, final int config_port, final boolean config_enabled)
    {
        hostName = config_hostName;
        port = config_port;
        enabled = config_enabled;
    }

    /**
     * Copies all three fields, so later setter calls on either object do not affect the other.
     */
    public PluginConfig(final PluginConfig that)
    {
        this(that.hostName, that.port, that.enabled);
    }

    /**
     * Keeps the field defaults: null host, port -1, enabled true.
     */
    public PluginConfig()
    {
    }

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(final String hostname)
    {
        this.hostName = hostname;
    }

    /**
     * Returns the same field as getPort.
     */
    public int getPortNumber()
    {
        return port;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(final boolean enabled)
    {
        this.enabled = enabled;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(final int port)
    {
        this.port = port;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof PluginConfig))
        {
            return false;
        }
        final PluginConfig that = (PluginConfig)obj;
        // Host names match when both are null or both are equal; one null and one not makes the
        // configs unequal.
        if (this.hostName != null && that.hostName == null)
        {
            return false;
        }
        if (this.hostName == null && that.hostName != null)
        {
            return false;
        }
        if (this.hostName != null && that.hostName != null && !(this.hostName.equals(that.hostName)))
        {
            return false;
        }
        if (enabled != that.enabled)
        {
            return false;
        }
        if (port != that.port)
        {
            return false;
        }        
        return true;
    }

    @Override
    public String toString()
    {
        // Shows host and port only, e.g. [localhost:1234]; the enabled flag is left out.
        return "[" + hostName + ":" + port + "]";
    }
}
