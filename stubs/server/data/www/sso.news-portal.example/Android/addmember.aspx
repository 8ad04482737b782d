<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>addmember</title></head>
<body><h1>addmember</h1><p>Member page addmember on sso.news-portal.example.</p></body></html>
