window.syncedAssetVersion = "1.0";
