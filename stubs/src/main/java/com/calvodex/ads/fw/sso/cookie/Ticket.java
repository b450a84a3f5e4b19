// Stands in for the directory products' single sign-on ticket (com.calvodex.ads.fw.sso.cookie.Ticket): who a product-to-
// product sign-on is for and whether its ticket was good.
package com.calvodex.ads.fw.sso.cookie;

public class Ticket {

    public String loginName;
    public String domainName;
    public String serviceName;
    public boolean isDomainAuthentication;
    public boolean isValidTicket;
}
