/*
 * Holds one site's address, client and VPN settings. It copies them field by field and converts
 * them to and from the RIOSLiteSite message through loadFromSite and toRiosLiteSite. Sorting
 * follows the index field, not the site id.
 */
package app.settings;

import app.garteren.RiosSiteClient;

import com.cyrevia.rios.config.RiosConfig.RIOSLiteSite;

public class SiteConfig implements Comparable<SiteConfig> {
    public int siteId;
    public String siteIp ;
    public int sitePort;
    public String siteName ;
    private String clientName;
    public boolean active;
    public int flags;
    public  int netStatus;
    public int clientIndex;
    public String vpnServerIp;
    public String vpnSubnet;
    public String vpnCaCert;
    public String caCertData;
    public String vpnGroupName;
    public String vpnType;
    public String riosPin;
    public RiosSiteClient owner;
    public int index;
    /**
     * The defaults give port 5915, vpnType "NONE", an inactive site and empty strings rather than
     * nulls.
     */
    public SiteConfig() {
        this.siteId = 0;
        this.sitePort = 5915;
        this.siteIp = "";
        this.siteName = "";
        this.clientName = "";
        this.riosPin = "";
        this.active = false;
        this.index = 0;
        this.vpnServerIp = "";
        this.vpnSubnet = "";
        this.vpnCaCert = "";
        this.caCertData = "";
        this.vpnGroupName = "";
        this.vpnType = "NONE";
    }
    /**
     * Exact, case-sensitive matches, so a type of "ctvpn" is neither CTVPN nor SSL.
     */
    public Boolean isCtVpn() {
        return   ( vpnType.compareTo( "CTVPN") == 0 );
    }
    public Boolean isSsl() {
        return   ( vpnType.compareTo( "SSL") == 0 );
    }
    public String getClientName() {
        return clientName;
    }
    /**
     * For a client named "alpha" the key is "cc_alpha".
     */
    public String getClientConfigKey() {
        return "cc_" + getClientName();
    }
    /**
     * Copies every setting except owner and index, which are left at null and 0.
     */
    public SiteConfig(SiteConfig other) {
        siteId = other.siteId;
        sitePort = other.sitePort;
        siteIp = other.siteIp;
        siteName = other.siteName;
        clientName = other.getClientName();
        active = other.active;
        flags = other.flags;
        netStatus = other.netStatus;
        clientIndex = other.clientIndex;
        vpnServerIp = other.vpnServerIp;
        vpnSubnet = other.vpnSubnet;
        vpnCaCert = other.vpnCaCert;
        caCertData = other.caCertData;
        vpnGroupName = other.vpnGroupName;
        vpnType = other.vpnType;
        riosPin = other.riosPin;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * Ascending by index, so index 1 sorts before index 4.
     */
    @Override
    public int compareTo(SiteConfig other) {
        return ( index - other.index);
    }
    public String getVpnCaCert() {
        return vpnCaCert;
    }
    public String getVpnServerIp() {
        return vpnServerIp;
    }
    /**
     * Overwrites every setting from the message except flags, netStatus and clientIndex, and
     * resets the CA certificate data to empty.
     */
    public void loadFromSite(RIOSLiteSite liteSite) {
        this.siteName = liteSite.getSiteName();
        this.siteId = liteSite.getSiteID();
        this.siteIp = liteSite.getSiteIP();
        this.sitePort = liteSite.getSitePort();
        setClientName( liteSite.getClientName());
        this.active = liteSite.getIsActive();
        this.vpnServerIp = liteSite.getVPNServerIP();
        this.vpnSubnet = liteSite.getVPNSubnet();
        this.vpnCaCert = liteSite.getVPNCACert();
        this.caCertData = "";
        this.vpnGroupName = liteSite.getVPNGroupName();
        this.riosPin = liteSite.getRiosPin();
        vpnType = liteSite.getVPNType();
    }

    @Override
    public String toString() {
        return String.format("%d: %s",siteId,siteName);
    }

    /**
     * The CA certificate data is cleared rather than sent, and IsVPN is true only when vpnType is
     * exactly "CTVPN".
     */
    public RIOSLiteSite toRiosLiteSite() {
      return RIOSLiteSite.newBuilder()
                .setSiteName( siteName)
                .setSiteID( siteId)
                .setSiteIP( siteIp)
                .setSitePort( sitePort)
                .setClientName( getClientName())
                .setIsActive( active)
                .setVPNServerIP( vpnServerIp )
                .setVPNSubnet( vpnSubnet )
                .setVPNCACert( vpnCaCert )
                .clearCACertData( )
                .setVPNGroupName( vpnGroupName )
                .setRiosPin( riosPin )
                .setIsVPN( vpnType.compareTo( "CTVPN") == 0 )
                .setVPNType( vpnType)
                .build();
    }
}
