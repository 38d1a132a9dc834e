#!/usr/bin/env bash
# Instala e inicia os servidores que os testes e o exemplo usam, com os bancos, usuários e
# senhas de dao.DadosUsuarioBanco. Roda como root e pode ser repetido: o banco é refeito.
set -euo pipefail
cd "$(dirname "$0")"

# valor de uma constante de DadosUsuarioBanco
constante() {
    sed -n "s/.* $1 = \"\(.*\)\";/\1/p" src/main/java/dao/DadosUsuarioBanco.java
}
BANCO_POSTGRES=$(constante NOME_BANCO_POSTGRES)
SENHA_POSTGRES=$(constante SENHA_POSTGRES)
USUARIO_SUPORTE=$(constante USUARIO_SUPORTE)

# PostgreSQL 15 em localhost:5432
if [ ! -x /usr/lib/postgresql/15/bin/postgres ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
HBA=/etc/postgresql/15/main/pg_hba.conf
if ! grep -q "^host all $USUARIO_SUPORTE 127.0.0.1/32 trust" "$HBA"; then
    # suporte entra sem senha pelo loopback; os demais continuam com senha
    sed -i "1i host all $USUARIO_SUPORTE 127.0.0.1/32 trust\nhost all $USUARIO_SUPORTE ::1/128 trust" "$HBA"
fi
if pg_ctlcluster 15 main status >/dev/null 2>&1; then
    pg_ctlcluster 15 main reload
else
    pg_ctlcluster 15 main start
fi

runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 -v senha="$SENHA_POSTGRES" \
    -v banco="$BANCO_POSTGRES" -v suporte="$USUARIO_SUPORTE" <<'SQL'
ALTER USER postgres PASSWORD :'senha';
SELECT NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'suporte') AS criar_suporte \gset
\if :criar_suporte
CREATE ROLE :"suporte" LOGIN;
\endif
DROP DATABASE IF EXISTS :"banco" WITH (FORCE);
CREATE DATABASE :"banco";
\c :"banco"
CREATE SCHEMA comp;
CREATE SCHEMA data;
CREATE SCHEMA build;
GRANT USAGE ON SCHEMA comp, data TO :"suporte";
ALTER DEFAULT PRIVILEGES FOR ROLE postgres IN SCHEMA comp, data
    GRANT SELECT ON TABLES TO :"suporte";
SQL
echo "PostgreSQL pronto: banco $BANCO_POSTGRES em localhost:5432"
