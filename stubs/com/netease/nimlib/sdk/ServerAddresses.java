/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk;

import com.netease.nimlib.push.net.lbs.IPVersion;
import com.netease.nimlib.push.packet.asymmetric.AsymmetricType;
import com.netease.nimlib.push.packet.symmetry.SymmetryType;

import java.util.List;
import java.util.Set;

/**
 * Addresses of the IM server. This client reaches its server (the IM relay) at
 * {@link #defaultLink}, a base URL such as http://127.0.0.1:8900; the other fields are kept as given.
 */
public class ServerAddresses {
    public String module;
    public Integer publicKeyVersion;
    public String lbs;
    public List<String> lbsBackup;
    public String defaultLink;
    public List<String> defaultLinkBackup;
    public String nosUploadLbs;
    public String nosUploadDefaultLink;
    public String nosUpload;
    public Boolean nosSupportHttps;
    public String nosDownloadUrlFormat;
    public String nosDownload;
    public String nosAccess;
    public String ntServerAddress;
    public String bdServerAddress;
    public Integer dedicatedClusteFlag;
    public AsymmetricType negoKeyNeca;
    public Integer negoKeyEncaKeyVersion;
    public String negoKeyEncaKeyParta;
    public String negoKeyEncaKeyPartb;
    public SymmetryType commEnca;
    public String linkIpv6;
    public IPVersion ipProtocolVersion;
    public String probeIpv4Url;
    public String probeIpv6Url;
    public NimHandshakeType handshakeType;
    public Boolean nosCdnEnable;
    public Set<String> nosDownloadSet;
}
